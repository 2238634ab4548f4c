/*
 * Table from each Lifecycle.Event ordinal to a fixed number 1–7. A switch can use these stable
 * numbers even if the enum's order differs at runtime, and ordinals left unset stay 0.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventSwitchMap {

    /**
     * Sized from the runtime enum, so every ordinal present has a slot.
     */
    public static final int[] $SwitchMap$unnamed$LifecycleEvent = new int[Lifecycle.Event.values().length];

    static {
        // Each entry has its own try, so a constant missing at runtime raises NoSuchFieldError
        // only for that entry and leaves its slot 0.
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$unnamed$LifecycleEvent[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
