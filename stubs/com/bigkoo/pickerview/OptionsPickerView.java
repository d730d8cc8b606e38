/* Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview), not served by any registry: only the members the app calls. */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/** The 3.x option picker; it shows the same dialog as the 4.x {@link com.bigkoo.pickerview.view.OptionsPickerView}. */
public class OptionsPickerView<T> {
    private final com.bigkoo.pickerview.view.OptionsPickerView<T> picker;

    private OptionsPickerView(Context context, final OnOptionsSelectListener listener) {
        picker = new com.bigkoo.pickerview.view.OptionsPickerView<>(context,
                new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        if (listener != null) {
                            listener.onOptionsSelect(options1, options2, options3, v);
                        }
                    }
                });
    }

    /**
     * Only a single-level list is accepted here, while the 3.x library also has setPicker
     * overloads that take linked second and third lists.
     */
    public void setPicker(List<T> items) {
        picker.setPicker(items);
    }

    public void show() {
        picker.show();
    }

    public interface OnOptionsSelectListener {

        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(context, listener);
        }
    }
}
