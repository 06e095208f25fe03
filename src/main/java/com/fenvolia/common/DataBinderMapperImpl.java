/*
 * Maps layout resource ids to their data-binding classes for five layouts of this module.
 * getDataBinder translates a layout id to a small index through layoutIndexes, checks that the
 * root view's tag names the expected layout variant, and constructs the matching binding.
 * getLayoutId does the reverse lookup from tag to layout id. Layouts not registered here yield
 * null or 0, and collectDependencies adds the base adapters mapper alongside this one.
 */
package com.fenvolia.common;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.fenvolia.common.databinding.ActivityAdapterBindingBindingImpl;
import com.fenvolia.common.databinding.ActivitySelectImagesBindingImpl;
import com.fenvolia.common.databinding.ControlBottomSheetOptionWithBindingBindingImpl;
import com.fenvolia.common.databinding.ControlSelectedImageBindingImpl;
import com.fenvolia.common.databinding.DialogAdConsentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Resource ids are arbitrary values, so they are renumbered 1 to 5 for the switch;
   * SparseIntArray.get returns 0 for a missing key, which is why 0 means unknown.
   */
  private static final SparseIntArray layoutIndexes = new SparseIntArray(5);

  static {
    layoutIndexes.put(AppResources.LayoutRes.activity_adapter_binding,
        1);
    layoutIndexes.put(AppResources.LayoutRes.activity_select_images,
        2);
    layoutIndexes.put(AppResources.LayoutRes.control_bottom_sheet_option_with_binding,
        3);
    layoutIndexes.put(AppResources.LayoutRes.control_selected_image,
        4);
    layoutIndexes.put(AppResources.LayoutRes.dialog_ad_consent,
        5);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = layoutIndexes.get(layoutId);
    // For example, a layout id not registered here yields 0 and falls through to return null
    // without reading the tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A registered layout whose view has no tag is an error, not an unknown layout.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // Only the variant tagged with the _0 suffix is accepted; any other tag for the same
          // layout throws.
          if ("layout/activity_adapter_binding_0".equals(tag)) {
            return new ActivityAdapterBindingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_adapter_binding is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_select_images_0".equals(tag)) {
            return new ActivitySelectImagesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_images is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/control_bottom_sheet_option_with_binding_0".equals(tag)) {
            return new ControlBottomSheetOptionWithBindingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for control_bottom_sheet_option_with_binding is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/control_selected_image_0".equals(tag)) {
            return new ControlSelectedImageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for control_selected_image is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/dialog_ad_consent_0".equals(tag)) {
            return new DialogAdConsentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_ad_consent is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // The multi-view form builds no binding for any layout here: it only checks that the first
    // view of a registered layout has a tag, then returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both null and unregistered tags map to 0, the same "unknown" value that layoutIndexes uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      // These keys must match the tag strings checked in getDataBinder, so both places change
      // together when a layout is added or renamed.
      sKeys.put("layout/activity_adapter_binding_0", com.fenvolia.common.AppResources.LayoutRes.activity_adapter_binding);
      sKeys.put("layout/activity_select_images_0", com.fenvolia.common.AppResources.LayoutRes.activity_select_images);
      sKeys.put("layout/control_bottom_sheet_option_with_binding_0", com.fenvolia.common.AppResources.LayoutRes.control_bottom_sheet_option_with_binding);
      sKeys.put("layout/control_selected_image_0", com.fenvolia.common.AppResources.LayoutRes.control_selected_image);
      sKeys.put("layout/dialog_ad_consent_0", com.fenvolia.common.AppResources.LayoutRes.dialog_ad_consent);
    }
  }
}
