/*
 * An EditText that formats a redeem code into dash-separated groups of four as the user types,
 * pastes or deletes. It registers a RedeemTextWatcher on itself and gets each change back through
 * the listener callback. That callback appends a dash after every fourth code character and drops
 * a dangling dash on deletion. A paste from the context menu rebuilds the whole text with the
 * watcher detached, so the rebuilt text is not reformatted a second time.
 */
package com.valrabex.chat.alpha.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class RedeemCashEditText extends EditText implements RedeemTextWatcher.TextWatcherListener {

    /**
     * Kept as a field so onTextPaste can detach and reattach this same watcher around setText.
     */
    RedeemTextWatcher redeemTw;
    boolean isOnTextContextMenuItem;

    Context ctx;

    public RedeemCashEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctx = context;

        redeemTw = new RedeemTextWatcher(this, this);
        addTextChangedListener(redeemTw);
    }

    // Keeps the cursor pinned to the end of the text.
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();

        if (text != null) {
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());

                return;
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass handles the menu action first, so by the time onTextPaste runs the pasted
        // text is already in the field.
        boolean consumed = super.onTextContextMenuItem(id);

        switch (id){
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }

        // On devices whose brand is Xiaomi the item is always reported as consumed, and the flag
        // stays true for the life of the view.
        if (Build.BRAND.equalsIgnoreCase("Xiaomi"))
        {
            isOnTextContextMenuItem = true;
            consumed = isOnTextContextMenuItem;
        }

        return consumed;
    }

    public void onTextCut(){

    }

    public void onTextCopy(){

    }

    // Reformats the field content into dash-separated groups of four characters.
    public void onTextPaste(){
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            String code = item.coerceToText(ctx).toString();

            String tempCode = "";

            // When the field already has text, the grouping runs over that text with spaces and
            // dashes stripped; tempCode is still empty here.
            if(getText().toString().length() > 0){

                String currentCode = getText().toString().replace(" ", "").replace("-", "");
                code = currentCode + tempCode;
            }

            // Each full block of four becomes a group plus a dash, and the tail after the last
            // full block (counted up to 16) is added as is. For example, "ABCDEFGHIJ" gives
            // "ABCD-EFGH-IJ", and exactly 8 characters give "ABCD-EFGH-".
            if(code.length() > 3)
                tempCode += code.substring(0, 4) + "-";

            if(code.length() > 7)
                tempCode += code.substring(4, 8) + "-";

            if(code.length() > 11)
                tempCode += code.substring(8, 12) + "-";

            if(code.length() > 15)
                tempCode += code.substring(12, 16) + "-";

            tempCode += code.substring(Math.min(code.length(), 16) / 4 * 4);

            // With the watcher detached, onTextChanged does not add or remove dashes on the
            // rebuilt text.
            removeTextChangedListener(redeemTw);


            setText(tempCode);
            addTextChangedListener(redeemTw);

        }
    }

    @Override
    public void onTextChanged(EditText editText, String sText, CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // More characters were inserted than removed, so a dash follows every fourth code
        // character: typing D into "ABC" gives "ABCD-". The append re-enters here, but the text
        // then ends with "-" and nothing more is added.
        if(lengthBefore < lengthAfter){
            String last = text.toString();
            last = last.substring(last.length()-1);
            if(!last.equals(" ") && !last.equals("-")) {
                if(mod(getText().toString().replace(" ", "").replace("-", "").length(), 4) == 0){
                    append("-");
                }
            }
        }
        else if(text.length() >= 3){
            String l = text.toString();
            l = l.substring(l.length()-1);
            if(l.equals("-")){
                String input = getText().toString().replace(" ", "").replace("-", "");
                String input2 = input.substring(0, input.length() - 1);
                if(mod(input2.length()+1, 4) == 0){
                    String last = text.toString();
                    last = last.substring(0, last.length()-1);
                    setTextKeepState(last);
                }
            }
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * Remainder that is never negative, for example mod(-1, 4) is 3 rather than -1.
     */
    private int mod(int x, int y)
    {
        int result = x % y;
        return result < 0? result + y : result;
    }
}
