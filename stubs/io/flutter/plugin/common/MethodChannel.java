// Stand-in for the Flutter host's MethodChannel: a named channel whose handler answers the Dart
// side's calls.
package io.flutter.plugin.common;

public class MethodChannel
{
	public interface MethodCallHandler
	{
		void onMethodCall(MethodCall call, Result result);
	}

	public interface Result
	{
		void success(Object result);

		void error(String errorCode, String errorMessage, Object errorDetails);

		void notImplemented();
	}

	private final BinaryMessenger messenger;
	private final String name;

	public MethodChannel(BinaryMessenger messenger, String name)
	{
		this.messenger = messenger;
		this.name = name;
	}

	public void setMethodCallHandler(MethodCallHandler handler)
	{
		messenger.setHandler(name, handler);
	}
}
