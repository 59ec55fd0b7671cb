// Stand-in for the Flutter host's BinaryMessenger: keeps each channel's handler, and call() is
// where the Dart side's call to a channel arrives.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger
{
	private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

	void setHandler(String channel, MethodChannel.MethodCallHandler handler)
	{
		handlers.put(channel, handler);
	}

	/** Delivers a call from the Dart side; a channel without a handler answers not implemented. */
	public void call(String channel, MethodCall call, MethodChannel.Result result)
	{
		MethodChannel.MethodCallHandler handler = handlers.get(channel);
		if (handler == null) {
			result.notImplemented();
		} else {
			handler.onMethodCall(call, result);
		}
	}
}
