// Stand-in for the Flutter engine's FlutterActivity, which no registry reached here serves:
// a plain Activity that hosts nothing, so that MainActivity builds and starts.
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
