/*
 * Deferred call that starts the system file picker for the files branch of loadFilesOfType, which
 * invokes it only when the user chose files.
 */
package com.fenvolia.common.activity;

import io.reactivex.Single;

import java.util.List;

import kotlin.jvm.internal.Lambda;

final class UrlFileLoader extends Lambda implements kotlin.jvm.functions.Function0 {
   public final Single<List<String>> loadFilesObservable() {
      // Passes false for fixFilePath because loadFilesOfType resolves the paths afterwards in
      // processPaths; 37 is the request code used for this picker.
      return BrowseForFiles.helper.showBrowseFileDialog(37, this.type, this.allowMultiple, false);
   }

   @Override
   public Object invoke() {
      return this.loadFilesObservable();
   }

   UrlFileLoader(String type, boolean allowMultiple) {
      super(0);
      this.type = type;
      this.allowMultiple = allowMultiple;

   }

   final String type;
   final boolean allowMultiple;

}
