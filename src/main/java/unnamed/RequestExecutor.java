/*
 * Declares one operation that takes a request, options and a callback and returns an
 * ExecutionResult.
 */
package unnamed;

public interface RequestExecutor {
   ExecutionResult execute(ExecutionRequest request, ExecutionOptions options, ExecutionCallback callback);
}
