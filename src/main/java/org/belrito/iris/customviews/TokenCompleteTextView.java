/*
 * Passes the three standard view constructors to the library's token field and adds no behaviour
 * of its own. The class stays abstract, so subclasses such as ContactsCompletionView supply the
 * token view (getViewForObject) and the object made from unmatched text (defaultObject).
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's token field: the open-source TokenCompleteTextView (com.splitwise:tokenautocomplete),
 * which turns each completed entry of a MultiAutoCompleteTextView into a token object. Its
 * listener (TokenListener) and click styles (TokenClickStyle) are the library's.
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {

    public TokenCompleteTextView(Context context) {
        super(context);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
