/*
 * Coroutine context element, registered under the CoroutineExceptionHandler key, that swallows
 * every exception it receives.
 */
package app.async;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.CoroutineContext;

public final class ExceptionHandlerElement extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {

   private volatile Object _preHandler = this;

   public ExceptionHandlerElement() {

      // Passing this key lets coroutines find this element when they look up an exception handler
      // in their context.
      super(CoroutineExceptionHandler.Key);
   }

   // Exceptions passed here are ignored.
   @Override
   public void handleException(CoroutineContext context, Throwable exception) {
   }
}
