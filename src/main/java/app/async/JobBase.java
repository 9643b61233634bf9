/*
 * Abstract main coroutine dispatcher base that also implements Delay, leaving the dispatch and
 * delay methods to subclasses.
 */
package app.async;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Delay;

public abstract class JobBase extends MainCoroutineDispatcher implements Delay {

   /**
    * The marker argument is ignored, and this constructor delegates to the private no-argument
    * one.
    */
   public JobBase(DefaultConstructorMarker initState) {

      this();
   }

   private JobBase() {
   }

}
