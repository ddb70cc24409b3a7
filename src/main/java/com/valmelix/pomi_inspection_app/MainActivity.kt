/*
 * Android activity that hosts the Flutter app, adding nothing to FlutterActivity's default
 * behavior.
 */
package com.valmelix.pomi_inspection_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity() {
}
