/*
 * Wraps another KeyListener and passes every call straight through, except key-down, where
 * EmojiCompat first gets a chance to handle delete keys before the wrapped listener is asked.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public final class KeyListenerDelegate implements KeyListener {
    /**
     * The wrapped listener; every callback except a key-down that EmojiCompat handled reaches it
     * unchanged.
     */
    public final KeyListener delegate;

    public KeyListenerDelegate(final KeyListener delegate) {
		this.delegate = delegate;
	}

    @Override
    public final int getInputType() {
        return delegate.getInputType();
    }

	@Override
	public final boolean onKeyUp(View v, Editable text, int keyCode, KeyEvent event) {
		return delegate.onKeyUp(v, text, keyCode, event);
	}

	@Override
	public final void clearMetaKeyState(View view, Editable content, int states) {
		delegate.clearMetaKeyState(view, content, states);
	}

	@Override
	public final boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return delegate.onKeyOther(view, text, event);
	}

	@Override
	public final boolean onKeyDown(View v, Editable text, int keyCode, KeyEvent event) {
		// EmojiCompat handles only KEYCODE_DEL (backward delete) and KEYCODE_FORWARD_DEL (forward delete)
		if (EmojiCompat.handleOnKeyDown(text, keyCode, event)) {
			// When EmojiCompat consumed the key, the wrapped listener never sees it, so meta-key
			// state such as a pressed Shift is reset here as an ordinary keypress would reset it.
			MetaKeyKeyListener.adjustMetaAfterKeypress(text);
			return true;
		}
		// Reached when the key is not a delete key or handleOnKeyDown declined it.
		return delegate.onKeyDown(v, text, keyCode, event);
	}
}
