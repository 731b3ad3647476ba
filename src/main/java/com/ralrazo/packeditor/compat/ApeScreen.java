/*
 * Turns the game's screen input callbacks into game-agnostic Ptr and Key records and passes each
 * one to an overridable hook: onClick, onDrag, onRelease, onKey or onFiles. Each final override
 * first stores the raw event object in a field and then calls its hook. The default hooks ignore
 * the record they are given and pass the stored raw event back to the superclass handler, so a
 * subclass that calls super from a hook gets the game's default handling for the event being
 * processed.
 */
package com.ralrazo.packeditor.compat;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/** Owns the raw screen callback names once.
 * Gameplay code still implements custom, game-agnostic events.
 */
public abstract class ApeScreen extends class_437 {
    /** Pointer event in a game-agnostic shape. */
    public record Ptr(double x, double y, int button) {}

    /** Key event in a game-agnostic shape. */
    public record Key(int key, int scancode, int modifiers) {
        /**
         * Tests only the Control bit of the GLFW modifier mask, so this is also true when Shift or
         * Alt are held together with Control.
         */
        public boolean hasCtrl() { return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0; }
        public boolean isEscape() { return key == GLFW.GLFW_KEY_ESCAPE; }

        /** The game's input key for this event. */
        public class_3675.class_306 toInputKey() {
            // Rebuilds a raw key input from the three stored ints and lets the game resolve the
            // key from it.
            return class_3675.method_15985(new class_11908(key, scancode, modifiers));
        }
    }

    /**
     * Last raw click received; it is set before any pointer hook runs because the default hooks
     * pass it back to the superclass.
     */
    private class_11909 click;
    private boolean doubled;
    /**
     * Last raw key input; onKey's default passes it back to the superclass.
     */
    private class_11908 keyInput;

    protected ApeScreen(class_2561 title) { super(title); }

    @Override public final boolean method_25402(class_11909 click, boolean doubled) {
        this.click = click;
        this.doubled = doubled;
        return onClick(new Ptr(click.comp_4798(), click.comp_4799(), click.method_74245()), doubled);
    }
    /**
     * Only the click is refreshed here, so the doubled flag keeps the value from the last press.
     */
    @Override public final boolean method_25403(class_11909 click, double dx, double dy) {
        this.click = click;
        return onDrag(new Ptr(click.comp_4798(), click.comp_4799(), click.method_74245()), dx, dy);
    }
    @Override public final boolean method_25406(class_11909 click) {
        this.click = click;
        return onRelease(new Ptr(click.comp_4798(), click.comp_4799(), click.method_74245()));
    }
    @Override public final boolean method_25404(class_11908 input) {
        this.keyInput = input;
        return onKey(new Key(input.comp_4795(), input.comp_4796(), input.comp_4797()));
    }
    /**
     * Hands dropped file paths to onFiles, which ignores them unless a subclass overrides it.
     */
    public final void method_29638(List<Path> paths) { onFiles(paths); }

    protected void onFiles(List<Path> paths) {}
    /**
     * Changing p or dbl in a subclass before calling this has no effect, because the stored raw
     * click and flag are what reach the superclass.
     */
    protected boolean onClick(Ptr p, boolean dbl) { return super.method_25402(click, doubled); }
    protected boolean onDrag(Ptr p, double dx, double dy) { return super.method_25403(click, dx, dy); }
    protected boolean onRelease(Ptr p) { return super.method_25406(click); }
    protected boolean onKey(Key k) { return super.method_25404(keyInput); }
}
