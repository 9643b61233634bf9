/*
 * Ties one SavedStateRegistry to its owner and drives it through attach, restore and save.
 * performAttach must run while the owner's lifecycle is still INITIALIZED. performRestore attaches
 * first if needed and must run before the owner reaches STARTED. saveState writes the registry
 * into an outgoing bundle. create is the factory, and it rejects a null owner.
 */
package savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRegistryController {
    public static final Companion companion = new Companion(null);
    private final SavedStateRegistryOwner owner;
    private final SavedStateRegistry registry;
    /**
     * True after performAttach has completed; performRestore checks it so that it attaches through
     * this path only when attach has not yet run.
     */
    private boolean restored;

    public SavedStateRegistryController(SavedStateRegistryOwner savedStateOwner, DefaultConstructorMarker defaultConstructorMarker) {
        this(savedStateOwner);
    }

    private SavedStateRegistryController(SavedStateRegistryOwner savedStateOwner) {
        this.owner = savedStateOwner;
        this.registry = new SavedStateRegistry();
    }

    public static final SavedStateRegistryController create(SavedStateRegistryOwner savedStateOwner) {
        return companion.create(savedStateOwner);
    }

    public final SavedStateRegistry getRegistry() {
        return this.registry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        Lifecycle.State currentState = lifecycle.getCurrentState();
        Lifecycle.State state = Lifecycle.State.INITIALIZED;
        // Any state other than INITIALIZED throws, so attach must happen before the owner moves
        // its lifecycle on.
        if (!(currentState == state)) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        }
        lifecycle.addObserver(new Recreator(this.owner));
        this.registry.performAttach$savedstate_release(lifecycle);
        this.restored = true;
    }

    public final void performRestore(Bundle bundle) {
        // If attach has not run yet it runs here, and that call itself throws unless the lifecycle
        // is still INITIALIZED.
        if (!this.restored) {
            performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is allowed while the owner is INITIALIZED or CREATED; STARTED and RESUMED
        // throw.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            String message = "performRestore cannot be called when owner is " + lifecycle.getCurrentState();
            throw new IllegalStateException(message.toString());
        }
        this.registry.performRestore$savedstate_release(bundle);
    }

    public final void saveState(Bundle bundle) {
        // A null bundle fails here, and the error names the parameter outBundle.
        Intrinsics.checkNotNullParameter(bundle, "outBundle");
        this.registry.performSave(bundle);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final SavedStateRegistryController create(SavedStateRegistryOwner savedStateOwner) {
            Intrinsics.checkNotNullParameter(savedStateOwner, "owner");
            return new SavedStateRegistryController(savedStateOwner, null);
        }
    }
}
