// Stand-in for the Flutter host's FlutterActivity (the Flutter engine is not served here): no
// Dart code runs; on create it makes an engine and lets the activity configure it, so the
// activity's method channels are registered as the host would register them.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity
{
	private FlutterEngine flutterEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		flutterEngine = new FlutterEngine(this);
		configureFlutterEngine(flutterEngine);
	}

	public void configureFlutterEngine(FlutterEngine flutterEngine)
	{
	}

	public FlutterEngine getFlutterEngine()
	{
		return flutterEngine;
	}

	public Context getContext()
	{
		return this;
	}
}
