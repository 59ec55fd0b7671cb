// Stand-in for the Flutter host's DartExecutor: gives the messenger between Dart and the platform.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor
{
	private final BinaryMessenger binaryMessenger = new BinaryMessenger();

	public BinaryMessenger getBinaryMessenger()
	{
		return binaryMessenger;
	}
}
