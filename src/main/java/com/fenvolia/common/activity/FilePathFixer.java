/*
 * Maps the picked URI list for showBrowseFileDialog, resolving entries to file paths only when
 * built with resolvePaths true.
 */
package com.fenvolia.common.activity;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

final class FilePathFixer<T, R> implements Function<T, R> {
   public final List<String> fixFilePaths(ArrayList<String> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      // Cleaning and file-URL conversion are always off here; with resolvePaths false the same
      // list object is returned.
      return BrowseForFiles.helper.processPaths(it, this.resolvePaths, false, false);
   }

   @Override
   public Object apply(Object paths) {
      return this.fixFilePaths((ArrayList<String>)paths);
   }

   FilePathFixer(boolean resolvePaths) {
      super();
      this.resolvePaths = resolvePaths;
   }

   final boolean resolvePaths;
}
