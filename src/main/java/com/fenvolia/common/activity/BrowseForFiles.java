/*
 * Lets a user pick files for a preference and returns them as path strings. FileBrowser does the
 * work: chooseFileType offers the allowed sources, loadFilesOfType runs the matching picker, and
 * processPaths resolves each result to a file path where it can. The outer class feeds the
 * preference: createObservable runs FileListCallable, which either reads images already stored in
 * the preference or calls browseFiles and may merge the pick with the stored value. Cancellation
 * travels as DialogRx's CancelledException, thrown unchecked through sneakyThrow, and an empty
 * result counts as cancelled.
 */
package com.fenvolia.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.EditTextPreference;
import android.support.v4.app.ActivityCompat;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.CommonHelpers;
import com.fenvolia.common.FileUriUtils;
import com.fenvolia.common.ListItem;
import com.fenvolia.common.PixelConverter;
import com.fenvolia.common.Util;
import com.fenvolia.common.browseforstuff.ActivitySelectImages;
import com.fenvolia.common.browseforstuff.SelectedImage;
import com.fenvolia.common.browseforstuff.SelectedImages;
import com.fenvolia.common.dialogs.picker.DialogItem;
import com.fenvolia.common.dialogs.picker.DialogItemList;
import com.fenvolia.common.iconpack.IconPack.IconPackEntry;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.rx.errors.CancelledException;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

public final class BrowseForFiles extends BrowseForRx<List<String>> {
   /**
    * Single shared helper; FileListSupplier, UrlFileLoader and the extractor classes reach the
    * picker logic through this field.
    */
   public static final FileBrowser helper = new FileBrowser();

   public static final class FileBrowser {
      /**
       * Has no fields; every method works only from its arguments and the application instance, so
       * one shared instance is enough.
       */
      private FileBrowser() {
      }

      /**
       * Waits on the type dialog until the user picks a source, then loads that source. The type
       * and allowMultiple arguments only matter for the local-file branch, packed into
       * UrlFileLoader so the system picker is started only if files is chosen.
       */
      final List<String> chooseFileType(Activity context, String type, boolean allowMultiple, boolean allowIpackIcons, boolean allowAppIcons, boolean allowUrl, boolean allowLocalFiles) {
         Single<DialogItem> typeSelection = this.selectTypeOfFile(context, this.buildIconOptions(allowIpackIcons, allowAppIcons, allowUrl, allowLocalFiles));
         Intrinsics.checkExpressionValueIsNotNull(typeSelection, "selectTypeOfFile(context…ectUrl, allowLocalFiles))");
         Object selected = RxExtensionsKt.blockingValue(typeSelection);
         Intrinsics.checkExpressionValueIsNotNull(selected, "selectTypeOfFile(context…tUrl, allowLocalFiles))()");
         // The key is one of the ids set in buildIconOptions, which is what loadFilesOfType
         // switches on.
         String typeOfFile = ((DialogItem)selected).getKey();
         Intrinsics.checkExpressionValueIsNotNull(typeOfFile, "typeOfFile");
         return this.loadFilesOfType(context, typeOfFile, false, new UrlFileLoader(type, allowMultiple));
      }

      /**
       * Runs the picker for the chosen key and resolves what it returns. Every branch calls
       * processPaths with resolvePaths true and toFileUrls false, so only cleanPaths varies with
       * the caller, and chooseFileType always passes false.
       */
      private final List<String> loadFilesOfType(final Activity context, final String type, boolean cleanPaths, kotlin.jvm.functions.Function0<? extends Single<List<String>>> loader) {
         final ArrayList<String> paths = new ArrayList<>();
         List<String> found;
         switch(type) {
         case "appicons":
            found = this.getAppIcons(context);
            paths.addAll(found);
            return this.processPaths(paths, true, cleanPaths, false);
         case "ipackicons":
            found = this.getIpackIcons(context);
            paths.addAll(found);
            return this.processPaths(paths, true, cleanPaths, false);
         case "url":
            found = this.getUrlInput(context);
            paths.addAll(found);
            return this.processPaths(paths, true, cleanPaths, false);
         case "iconpackicons":
            found = this.getIconPackIcons(context);
            paths.addAll(found);
            return this.processPaths(paths, true, cleanPaths, false);
         case "files":
            // Only this branch invokes the loader, so the system file picker and its storage
            // permission check run only when local files were chosen.
            found = RxExtensionsKt.blockingValue(loader.invoke());
            paths.addAll(found);
            return this.processPaths(paths, true, cleanPaths, false);
         default:
            break;
         }

         // A key that matches no case is treated as a cancelled pick rather than an empty list.
         throw sneakyThrow(this.getCancelledException());
      }

      /**
       * Three passes, each keeping one entry per input: resolve each entry to a file path,
       * optionally turn it into a file URL, optionally clean it. A step that yields null keeps the
       * earlier string, so the list never shrinks and order is preserved; for example a path
       * resolveFilePath cannot map stays exactly as it came in.
       */
      final List<String> processPaths(final ArrayList<String> paths, final boolean resolvePaths, final boolean cleanPaths, final boolean toFileUrls) {
         // Returns the caller's own list object, not a copy; the other two flags are ignored in
         // this case.
         if(!resolvePaths) return paths;
         Collection<String> resolved = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(paths, 10));
         for (String path : paths) {
            String newPath = FileUriUtils.resolveFilePath(CommonApplication.getInstance(), path);
            resolved.add(newPath != null ? newPath : path);
         }

         Collection<String> converted = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(resolved, 10));
         for (String path : resolved) {
            converted.add(toFileUrls ? FileUriUtils.toFileUrl(path) : path);
         }

         Collection<String> cleaned = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(converted, 10));
         for (String it : converted) {
            if(cleanPaths) {
               String newPath = Util.cleanPath(it);
               if(newPath != null) {
                  it = newPath;
               } else {
                  Intrinsics.checkExpressionValueIsNotNull(it, "it");
               }
            } else {
               Intrinsics.checkExpressionValueIsNotNull(it, "it");
            }

            cleaned.add(it);
         }

         return (List<String>)cleaned;
      }

      // Default-argument form: set bits in defaults select the default value of the matching argument.
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
      public static Single showBrowseFileDialog$default(FileBrowser fileBrowser, int requestCode, String type, boolean allowMultiple, boolean fixFilePath, int defaults, Object marker) {
         if((defaults & 2) != 0){
            type = "*/*";
         }
         if((defaults & 4) != 0){
            allowMultiple = false;
         }
         // Bit 8 defaults fixFilePath to true, so unless a caller supplies its own value the
         // picked URIs are resolved to file paths.
         if((defaults & 8) != 0){
            fixFilePath = true;
         }
         return fileBrowser.showBrowseFileDialog(requestCode, type, allowMultiple, fixFilePath);
      }

      @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
      public final Single<List<String>> showBrowseFileDialog(int requestCode, String type, boolean allowMultiple, final boolean fixFilePath) {
         Intrinsics.checkParameterIsNotNull(type, "type");
         if(!hasStoragePermission()){
            throw sneakyThrow(getCancelledException());
         }
         Intent intent = new Intent("android.intent.action.GET_CONTENT");
         // The multiple-selection extra is added only from API 18; on older versions the picker is
         // not asked for more than one file.
         if(AndroidVersion.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)){
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", allowMultiple);
         }
         intent.setType(type);
         Single observable = CommonHelpers.intentObservable(intent, requestCode, UriExtractor.instance).map(new FilePathFixer(fixFilePath));
         Intrinsics.checkExpressionValueIsNotNull(observable, "intent.startActivityForR…xFilePaths(fixFilePath) }");
         return observable;
      }

      public final boolean hasStoragePermission() {
         // Checks only READ_EXTERNAL_STORAGE, against the application context rather than the
         // calling activity.
         return Util.hasPermissions(CommonApplication.getInstance(), new String[]{this.getStoragePermission()});
      }

      private final String getStoragePermission() {
         return "android.permission.READ_EXTERNAL_STORAGE";
      }

      public final CancelledException getCancelledException() {
         // Shared by every branch in these files that treats a missing result as a cancelled pick.
         CancelledException cancelled = DialogRx.getCancelledException();
         Intrinsics.checkExpressionValueIsNotNull(cancelled, "DialogRx.getCancelledException()");
         return cancelled;
      }

      private final ArrayList<String> getAppIcons(Activity context) {
         // Returns the chosen app's display name, not an icon path, as a one-element list; the two
         // false flags go to DialogRx.AppArgs as they stand.
         Single<ListItem> appSelection = DialogRx.app(context, new DialogRx.AppArgs(false, false));
         Intrinsics.checkExpressionValueIsNotNull(appSelection, "DialogRx.app(context, Di…Rx.AppArgs(false, false))");
         Object app = RxExtensionsKt.blockingValue(appSelection);
         Intrinsics.checkExpressionValueIsNotNull(app, "DialogRx.app(context, Di….AppArgs(false, false))()");

         return CollectionsKt.arrayListOf(new String[]{((ListItem)app).getDisplayName()});
      }

      private final ArrayList<String> getUrlInput(Activity context) {
         // The typed text is returned as a one-element list; processPaths later keeps it unchanged
         // if resolveFilePath returns null for it.
         Single<String> urlInput = DialogRx.input(context, CommonApplication.getInstance().getString(AppResources.ResourceStrings.direct_url), "Insert a direct URL for the file", null);
         Intrinsics.checkExpressionValueIsNotNull(urlInput, "DialogRx.input(context, … URL for the file\", null)");
         return CollectionsKt.arrayListOf(new String[]{RxExtensionsKt.blockingValue(urlInput)});
      }

      private final ArrayList<String> getIconPackIcons(Activity context) {
         // Returns the chosen entry's icon name as a one-element list.
         Single<IconPackEntry> iconSelection = DialogRx.iconPackIcon(context);
         Intrinsics.checkExpressionValueIsNotNull(iconSelection, "DialogRx.iconPackIcon(context)");
         Object icon = RxExtensionsKt.blockingValue(iconSelection);
         Intrinsics.checkExpressionValueIsNotNull(icon, "DialogRx.iconPackIcon(context)()");
         return CollectionsKt.arrayListOf(new String[]{((IconPackEntry)icon).getIconName()});
      }

      private final ArrayList<String> getIpackIcons(Activity context) {
         // Sends the icon-select action through a system chooser so the user picks which app
         // answers it; DataStringExtractor takes the result's data string, and mask 1 leaves the
         // request code to its default, so the 0 passed here is not used.
         Intent chooserSelect = Intent.createChooser(new Intent("net.dinglisch.android.ipack.actions.ICON_SELECT"), "Choose An Ipack");
         Intrinsics.checkExpressionValueIsNotNull(chooserSelect, "Intent.createChooser(Int…SELECT), CHOOSE_AN_IPACK)");
         return CollectionsKt.arrayListOf(new String[]{(String)RxExtensionsKt.blockingValue(CommonHelpers.intentObservable$default(chooserSelect, 0, DataStringExtractor.instance, 1, null))});
      }

      private final DialogItemList buildIconOptions(boolean allowIpackIcons, boolean allowAppIcons, boolean allowUrl, boolean allowLocalFiles) {
         // Entries are added in a fixed order, app icons, the two icon-pack entries, files, then
         // URL, each with a 32 dp icon; the keys are the ones loadFilesOfType switches on.
         DialogItemList options = new DialogItemList();
         Integer size = PixelConverter.dipToPixels(32);
         if(allowAppIcons) {
            options.add(new DialogItem("appicons", "App Icons", AppResources.ResourceDrawables.browse_files_apps, size));
         }

         // This one flag adds two entries, so iconpackicons is offered whenever ipackicons is.
         if(allowIpackIcons) {
            options.add(new DialogItem("ipackicons", "Ipack Icons", AppResources.ResourceDrawables.browse_files_ipack, size));
            options.add(new DialogItem("iconpackicons", "Icon Pack Icons", AppResources.ResourceDrawables.browse_files_icon_pack, size));
         }

         if(allowLocalFiles){
            options.add(new DialogItem("files", "Files", AppResources.ResourceDrawables.browse_files_file, size));
         }

         if(allowUrl){
            options.add(new DialogItem("url", CommonApplication.getInstance().getString(AppResources.ResourceStrings.direct_url), AppResources.ResourceDrawables.browse_files_url, size));
         }
         return options;
      }

      private final Single<DialogItem> selectTypeOfFile(Activity context, DialogItemList options) {
         // With exactly one option the dialog is skipped and that option is emitted directly; for
         // example allowLocalFiles alone goes straight to the system file picker.
         return options.size()==1? Single.just(options.get(0)):DialogRx.pickListItem(context, "Browsing for files...", false, options);
      }

      /**
       * Catches every throwable from the whole chain, cancellations included, hands it to
       * DialogRx.handleError and returns null; on success it returns all chosen paths joined into
       * one string.
       */
      public final String browseFiles(Activity context, String type, boolean allowMultiple, boolean allowIpackIcons, boolean allowAppIcons, boolean allowUrl, boolean allowLocalFiles) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(type, "type");
         try {
            return this.joinPaths(this.chooseFileType(context, type, allowMultiple, allowIpackIcons, allowAppIcons, allowUrl, allowLocalFiles));
         } catch (Throwable e) {
            DialogRx.handleError(e);
            return null;
         }
      }

      // Default-argument form: set bits in defaults select the default value of the matching argument.
      public static Single listFilesOfType$default(FileBrowser fileBrowser, Activity context, String type, boolean allowMultiple, int defaults, Object marker) {
         if((defaults & 2) != 0) {
            type = "image/*";
         }

         // Unlike showBrowseFileDialog$default, the default here allows multiple picks.
         if((defaults & 4) != 0) {
            allowMultiple = true;
         }

         return fileBrowser.listFilesOfType(context, type, allowMultiple);
      }

      public final Single<List<String>> listFilesOfType(Activity context, String type, boolean allowMultiple) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(type, "type");
         // Hands a FileListSupplier to flatMapBackground; the supplier runs chooseFileType with
         // every source enabled.
         return RxExtensionsKt.flatMapBackground(new FileListSupplier(context, type, allowMultiple));
      }

      /**
       * Opens only the system file picker, with no source dialog, and returns the chosen paths
       * joined into one string, or null when the pick is cancelled or fails for any reason.
       */
      public final String pickFile(Activity context, String type, boolean allowMultiple) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(type, "type");
         String paths = null;
         try
         {
            // Request code 23123 with mask 8: the default fixFilePath of true replaces the false
            // given here, so paths are resolved before joining.
            Object files = RxExtensionsKt.blockingValue(showBrowseFileDialog$default(this, 23123, type, allowMultiple, false, 8, null));
            Intrinsics.checkExpressionValueIsNotNull(files, "showBrowseFileDialog(23123, type, allowMultiple)()");
            paths = joinPaths((List)files);
         }
         catch(Throwable e)
         {
            // cancelled or failed: no paths
         }
         return paths;
      }

      private final String joinPaths(List<String> list) {
         // Mask 3 leaves the first two optional arguments of listToCsv to their defaults, so the
         // separator is whatever listToCsv uses by default.
         return CommonHelpers.listToCsv$default(list, null, null, 3, null);
      }

      /**
       * Same as pickFile with the last two parameters in swapped order; callers pass allowMultiple
       * before type here.
       */
      public final String selectFileOfType(Activity context, boolean allowMultiple, String type) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(type, "type");
         return pickFile(context, type, allowMultiple);
      }

      // Throws any throwable without declaring it.
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         // The cast is erased at runtime, so the original throwable is rethrown as is; the
         // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
         // compiler treats the branch as finished.
         throw (T)thrown;
      }
   }

   /**
    * Must be assigned before handlePermissionResult runs; that method completes it when permission
    * was granted and errors it otherwise.
    */
   public io.reactivex.subjects.CompletableSubject subject;
   private final boolean allowMultiple;
   private final String type;
   private final boolean allowAppIcons;
   /**
    * When set and returning non-null, decides shouldShowDialog in place of the base class.
    */
   private final kotlin.jvm.functions.Function0<Boolean> extraCheck;
   private final boolean allowIpackIcons;
   private final boolean allowIconPackIcons;
   private final boolean allowUrl;
   private final boolean allowLocalFiles;
   private final boolean allowFiles;

   public final boolean getAllowMultiple() {
      return allowMultiple;
   }

   public final String getType() {
      return type;
   }

   public final boolean getAllowAppIcons() {
      return allowAppIcons;
   }

   public final boolean getAllowIpackIcons() {
      return allowIpackIcons;
   }

   public final boolean getAllowUrl() {
      return allowUrl;
   }

   public final boolean getAllowLocalFiles() {
      return allowLocalFiles;
   }

   @Override
   protected boolean shouldShowDialog() {
      // A null extraCheck, or a null answer from it, falls back to the base class decision.
      Boolean result = this.extraCheck!=null? this.extraCheck.invoke():null;
      return result!=null? result.booleanValue():super.shouldShowDialog();
   }

   @Override
   public Single<List<String>> createObservable() {
      // Hands the work to backgroundSingle as a FileListCallable, whose loadFiles waits on each
      // dialog through blockingValue. Without the storage permission it is asked for first, and
      // the work waits for handlePermissionResult to complete subject.
      Single<List<String>> files = RxExtensionsKt.backgroundSingle(new FileListCallable());
      if (helper.hasStoragePermission()) return files;
      subject = io.reactivex.subjects.CompletableSubject.create();
      ActivityCompat.requestPermissions(activity, new String[]{helper.getStoragePermission()}, requestCode);
      return subject.andThen(files);
   }

   private final class FileListCallable extends Lambda implements kotlin.jvm.functions.Function0 {
      FileListCallable() {
         super(0);
      }

      @Override
      public Object invoke() {
         return this.loadFiles();
      }

      /**
       * Builds the preference's new value. Multiple images reuse what the preference already
       * holds; any other case runs browseFiles and, for a multiple pick over an existing value,
       * asks whether to add to or replace it.
       */
      public final List<String> loadFiles() {
         ArrayList<String> files = new ArrayList<>();
         if (getAllowMultiple() && Intrinsics.areEqual(getType(), "image/*")) {
            ActivitySelectImages.Companion companion = ActivitySelectImages.Companion;
            EditTextPreference preference = getPreference();
            Intrinsics.checkExpressionValueIsNotNull(preference, "filesPref");
            SelectedImages images = companion.fromCollection(CommonHelpers.csvToList$default(preference.getText(), null, false, 3, null));
            // A null from fromCollection leaves the list empty, which ends in the cancelled exception
            // below.
            if (images != null) {
               Iterable<SelectedImage> iterable = images;
               Collection<String> paths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
               for (SelectedImage image : iterable) {
                  paths.add(image.getPath());
               }
               files.addAll(paths);
            }
         } else {
            Activity context = BrowseForFiles.this.activity;
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            // browseFiles returns every chosen path joined into one string, so a multi-pick
            // arrives here as a single entry; a cancel or error yields null and adds nothing.
            String selected = helper.browseFiles(context, getType(), getAllowMultiple(), getAllowIpackIcons(), getAllowAppIcons(), getAllowUrl(), getAllowLocalFiles());
            if (selected != null) {
               files.add(selected);
            }
            Boolean add;
            // The add-or-replace question is asked only when multiple files are allowed and the
            // preference already has text; otherwise the new pick replaces the old value.
            if (hasPreferenceValue() && getAllowMultiple()) {
               Single<Boolean> choice = DialogRx.twoChoices(context, context.getString(AppResources.ResourceStrings.add_or_replace), "Add file or replace existing files?", context.getString(AppResources.ResourceStrings.add), context.getString(AppResources.ResourceStrings.replace));
               Intrinsics.checkExpressionValueIsNotNull(choice, "DialogRx.twoChoices(cont…String(R.string.replace))");
               add = RxExtensionsKt.blockingValue(choice);
            } else {
               add = false;
            }
            Intrinsics.checkExpressionValueIsNotNull(add, "add");
            if (add) {
               EditTextPreference preference = getPreference();
               Intrinsics.checkExpressionValueIsNotNull(preference, "filesPref");
               // Stored entries go first: with stored entries a and b and a new pick s, the result
               // is a, b, s.
               files.addAll(0, CommonHelpers.csvToList$default(preference.getText(), null, false, 3, null));
            }
         }
         // Reached empty when the pick was cancelled and nothing was kept from the preference; the
         // cancelled exception is thrown instead of returning an empty list.
         if (files.size() == 0) {
            throw FileBrowser.sneakyThrow(helper.getCancelledException());
         }
         return CollectionsKt.toList(files);
      }
   }

   @Override
   public String toDisplayString(List<String> object) {
      Intrinsics.checkParameterIsNotNull(object, "object");
      // Joins the list the same way browseFiles and pickFile join their results.
      return helper.joinPaths(object);
   }

   /**
    * Static entry for callers without the helper instance; allowMultiple comes before type.
    */
   public static final String selectFileOfType(Activity activity, boolean allowMultiple, String type) {
      return helper.selectFileOfType(activity, allowMultiple, type);
   }

   @Override
   public String getDialogTitle() {
      return "Find files";
   }

   @Override
   public String getDialogText() {
      return "Need help selecting a file?";
   }

   private final boolean hasPreferenceValue() {
      EditTextPreference preference = this.getPreference();
      // A missing preference and an empty text both count as no value.
      CharSequence text = preference!=null? preference.getText():null;
      return !(text == null || text.length() == 0);
   }

   public final boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkParameterIsNotNull(permissions, "permissions");
      Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
      // A result for another request code is ignored and the subject left untouched, so each
      // instance handles only its own request.
      if(requestCode!=super.requestCode) return false;
      // The final true is passed to checkPermissionResults as it stands; its result decides
      // whether the subject completes or fails.
      boolean succeeded = Util.checkPermissionResults(this.activity, requestCode, super.requestCode, permissions, grantResults, true);
      io.reactivex.subjects.CompletableSubject subject;
      if(succeeded) {
         subject= this.subject;
         if(subject==null){
            Intrinsics.throwUninitializedPropertyAccessException("subject");
         }

         subject.onComplete();
      } else {
         subject= this.subject;
         if(subject==null){
            Intrinsics.throwUninitializedPropertyAccessException("subject");
         }

         // The failure reaches subscribers as a SecurityException, not the cancelled exception
         // used elsewhere.
         subject.onError(new SecurityException("File Access is needed."));
      }

      return succeeded;
   }

   /**
    * Stores the flags read by FileListCallable; context, requestCode and preference go to the base
    * class.
    */
   public BrowseForFiles(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference, boolean allowMultiple, String type, boolean allowAppIcons, kotlin.jvm.functions.Function0<Boolean> extraCheck, boolean allowIpackIcons, boolean allowIconPackIcons, boolean allowUrl, boolean allowLocalFiles, boolean allowFiles) {
      super(context, requestCode, preference);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(type, "type");
      this.allowMultiple = allowMultiple;
      this.type = type;
      this.allowAppIcons = allowAppIcons;
      this.extraCheck = extraCheck;
      this.allowIpackIcons = allowIpackIcons;
      this.allowIconPackIcons = allowIconPackIcons;
      this.allowUrl = allowUrl;
      this.allowLocalFiles = allowLocalFiles;
      this.allowFiles = allowFiles;
   }

   // Default-argument constructor: set bits in defaults select the default value of the matching argument.
   public BrowseForFiles(PreferenceActivitySingle context, int requestCode, EditTextPreference preference, boolean allowMultiple, String type, boolean allowAppIcons, kotlin.jvm.functions.Function0 extraCheck, boolean allowIpackIcons, boolean allowIconPackIcons, boolean allowUrl, boolean allowLocalFiles, boolean allowFiles, int defaults, DefaultConstructorMarker marker) {
      // Bits 8 to 2048 map in order to allowMultiple through allowFiles. allowIpackIcons and
      // allowUrl default to the resolved allowAppIcons rather than a constant: with defaults 32,
      // 128 and 512 set all three become false, and with only 128 set allowIpackIcons copies the
      // allowAppIcons given.
      this(context, requestCode, preference,
              (defaults & 8) != 0 ? false : allowMultiple,
              (defaults & 16) != 0 ? "*/*" : type,
              (defaults & 32) != 0 ? false : allowAppIcons,
              (defaults & 64) != 0 ? null : extraCheck,
              (defaults & 128) != 0 ? ((defaults & 32) != 0 ? false : allowAppIcons) : allowIpackIcons,
              (defaults & 256) != 0 ? false : allowIconPackIcons,
              (defaults & 512) != 0 ? ((defaults & 32) != 0 ? false : allowAppIcons) : allowUrl,
              (defaults & 1024) != 0 ? true : allowLocalFiles,
              (defaults & 2048) != 0 ? false : allowFiles);
   }

   public BrowseForFiles(PreferenceActivitySingle<?> context, int requestCode, EditTextPreference preference, boolean allowMultiple, String type, boolean allowAppIcons, kotlin.jvm.functions.Function0<Boolean> extraCheck, boolean allowIpackIcons, boolean allowIconPackIcons, boolean allowUrl, boolean allowLocalFiles) {
      // Mask 2048 sets only allowFiles to its default of false; every other argument is used as
      // given.
      this(context, requestCode, preference, allowMultiple, type, allowAppIcons, extraCheck, allowIpackIcons, allowIconPackIcons, allowUrl, allowLocalFiles, false, 2048, null);
   }
}
