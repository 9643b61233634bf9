package app.async;

import H4.k_2;

import T4.G0_2;
import T4.W_2;

public abstract class JobBase extends G0_2 implements W_2 {

   public JobBase(k_2 initState) {

      this();
   }

   /**
    * Being private, this constructor is reachable only through the public one.
    */
   private JobBase() {
   }

}
