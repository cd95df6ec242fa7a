package android.databinding;

import android.view.View;

/**
 * Stand-in for the class that the data binding compiler generates for an app; no binding
 * compiler runs in this build, and data binding library 1.3.1 only references it. The app's one
 * binding, DecorationItemBinding, is written by hand and made through its own inflate().
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 14;

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }
}
