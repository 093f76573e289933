package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XRichText's RichTextEditor (not served): edits rich text as a column of text fields
 * and image blocks. It starts with one empty field; insertImage puts an image at the cursor of the
 * field last focused (or added), splitting its text; buildEditData gives the blocks in order.
 */
public class RichTextEditor extends RichLayout {

    /** One block of the editor: its text, or the path of its image. */
    public static class EditData {
        private final String inputStr;
        private final String imagePath;

        EditData(String inputStr, String imagePath) {
            this.inputStr = inputStr;
            this.imagePath = imagePath;
        }

        public String getInputStr() {
            return inputStr;
        }

        public String getImagePath() {
            return imagePath;
        }
    }

    private EditText lastFocusEdit;
    /** Whether lastFocusEdit's cursor was placed (by the user or insertImage) rather than only set by setText. */
    private boolean cursorPlaced;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEditTextAtIndex(0, "");
    }

    public void setRtImageHeight(int rtImageHeight) {
        this.rtImageHeight = rtImageHeight;
    }

    public void addEditTextAtIndex(int index, CharSequence text) {
        EditText edit = new EditText(getContext());
        edit.setBackground(null);
        edit.setText(text);
        edit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusEdit = (EditText) v;
                cursorPlaced = true;
            }
        });
        container.addView(edit, index);
        lastFocusEdit = edit;
        cursorPlaced = false;
    }

    /** Puts the image at the cursor: text before it stays, text after it goes to a new field below the image. */
    public void insertImage(String imagePath) {
        EditText edit = lastFocusEdit;
        if (edit == null || edit.getParent() != container) {
            addImageViewAtIndex(getLastIndex(), imagePath);
            addEditTextAtIndex(getLastIndex(), "");
            return;
        }
        String text = edit.getText().toString();
        // A field the user was in splits at its cursor; one only added splits after its text.
        int cursor = cursorPlaced ? Math.max(0, Math.min(edit.getSelectionStart(), text.length())) : text.length();
        int index = container.indexOfChild(edit);
        edit.setText(text.substring(0, cursor));
        addImageViewAtIndex(index + 1, imagePath);
        addEditTextAtIndex(index + 2, text.substring(cursor));
        lastFocusEdit.setSelection(0);
        cursorPlaced = true;
        lastFocusEdit.requestFocus();
    }

    public void clearAllLayout() {
        container.removeAllViews();
        lastFocusEdit = null;
    }

    public List<EditData> buildEditData() {
        List<EditData> data = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                data.add(new EditData(((EditText) child).getText().toString(), null));
            } else if (child.getTag() instanceof String) {
                data.add(new EditData(null, (String) child.getTag()));
            }
        }
        return data;
    }
}
