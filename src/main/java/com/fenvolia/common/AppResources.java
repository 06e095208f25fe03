/*
 * Resource ids of the shared library, grouped by kind. Each field is the matching
 * com.fenvolia.common.R id, so every resource lives once in src/main/res.
 */
package com.fenvolia.common;

/**
 * Each field below is a static final int read from com.fenvolia.common.R, so it always holds the
 * same id as its R entry. Renaming or dropping a resource breaks the matching reference here at
 * compile time, so a field can go only once its callers stop using it.
 */
public final class AppResources {
	/**
	 * Named like R.string. config_tasker_plugin_type_id also sits in ResourceStrings, and both
	 * read the same R.string entry, so either name gives the same id.
	 * config_tasker_plugin_instance_id is found only here.
	 */
	public static final class string {
		public static final int config_tasker_plugin_instance_id = R.string.config_tasker_plugin_instance_id;
		public static final int config_tasker_plugin_type_id = R.string.config_tasker_plugin_type_id;
	}

	/**
	 * Ids of string resources only, each field named exactly like its R.string entry, so app_name
	 * here is R.string.app_name and a new string is added by copying that pattern.
	 */
	public static final class ResourceStrings {
		public static final int app_name = R.string.app_name;
		public static final int config_tasker_plugin_type_id = R.string.config_tasker_plugin_type_id;
		public static final int config_FieldsToGet = R.string.config_FieldsToGet;
		public static final int config_InputFields = R.string.config_InputFields;
		public static final int config_Var_Prefix = R.string.config_Var_Prefix;
		public static final int config_notify_action_errors = R.string.config_notify_action_errors;
		public static final int config_system_logs = R.string.config_system_logs;
		public static final int please_wait = R.string.please_wait;
		public static final int doing_action = R.string.doing_action;
		public static final int yes = R.string.yes;
		public static final int no = R.string.no;
		public static final int add = R.string.add;
		public static final int replace = R.string.replace;
		public static final int add_or_replace = R.string.add_or_replace;
		/**
		 * This edit is a string id. ResourceDrawables also has a field named edit that reads
		 * R.drawable.edit, a different id, so the enclosing class name decides which resource is
		 * meant.
		 */
		public static final int edit = R.string.edit;
		public static final int direct_url = R.string.direct_url;
		public static final int app = R.string.app;
		public static final int sound = R.string.sound;
		public static final int bluetooth_device = R.string.bluetooth_device;
		public static final int notification_channel = R.string.notification_channel;
		public static final int language = R.string.language;
		public static final int icon_pack = R.string.icon_pack;
		public static final int date_and_time = R.string.date_and_time;
		public static final int do_you_want_help_app = R.string.do_you_want_help_app;
		public static final int do_you_want_help_picking_sound = R.string.do_you_want_help_picking_sound;
		public static final int do_you_want_help_bluetooth_device = R.string.do_you_want_help_bluetooth_device;
		public static final int do_you_want_help_notification_channel = R.string.do_you_want_help_notification_channel;
		public static final int do_you_want_help_language = R.string.do_you_want_help_language;
		public static final int do_you_want_help_icon_pack = R.string.do_you_want_help_icon_pack;
		public static final int do_you_want_to_pick_date_and_time = R.string.do_you_want_to_pick_date_and_time;
		public static final int ad_unit_screens = R.string.ad_unit_screens;
		public static final int ad_unit_full_screen = R.string.ad_unit_full_screen;
	}

	/**
	 * Despite the class name, both fields are R.array ids, not R.string ids. They must be read as
	 * array resources, for example with getStringArray, and passing them to getString fails.
	 */
	public static final class ConfigStrings {
		public static final int config_unchangedenabledisable_values = R.array.config_unchangedenabledisable_values;
		public static final int config_unchangedenabledisable_entries = R.array.config_unchangedenabledisable_entries;
	}

	/**
	 * Drawable ids. edit here and ResourceStrings.edit share a name but not a resource kind or an
	 * id.
	 */
	public static final class ResourceDrawables {
		public static final int ic_launcher = R.drawable.ic_launcher;
		public static final int reply = R.drawable.reply;
		public static final int edit = R.drawable.edit;
		public static final int tag_multiple = R.drawable.tag_multiple;
		public static final int content_new_dark = R.drawable.content_new_dark;
		public static final int ic_content_copy = R.drawable.ic_content_copy;
		public static final int browse_files_apps = R.drawable.browse_files_apps;
		public static final int browse_files_file = R.drawable.browse_files_file;
		public static final int browse_files_icon_pack = R.drawable.browse_files_icon_pack;
		public static final int browse_files_ipack = R.drawable.browse_files_ipack;
		public static final int browse_files_url = R.drawable.browse_files_url;
	}

	/**
	 * Layout ids are split over this class and LayoutRes, and no name is in both, so each layout
	 * is reachable through exactly one of the two classes; look in both before adding one.
	 */
	public static final class ResourceLayouts {
		public static final int activity_log_tabs = R.layout.activity_log_tabs;
		public static final int control_log = R.layout.control_log;
		public static final int config_dynamic = R.layout.config_dynamic;
	}

	/**
	 * View ids from R.id. findViewById with one of them returns null unless the inflated layout
	 * holds a view with that id, so each id only works with the layouts that declare it.
	 */
	public static final class ResourceIds {
		public static final int spinner_log_categories = R.id.spinner_log_categories;
		public static final int listView_logs = R.id.listView_logs;
		public static final int textViewDate = R.id.textViewDate;
		public static final int textViewMessage = R.id.textViewMessage;
		public static final int config_clear = R.id.config_clear;
		public static final int config_disable = R.id.config_disable;
		public static final int config_copy = R.id.config_copy;
		public static final int listView = R.id.listView;
		public static final int editTextFilter = R.id.editTextFilter;
		public static final int textViewText = R.id.textViewText;
		public static final int frame = R.id.frame;
		public static final int imageView = R.id.imageView;
		public static final int text_pattern = R.id.text_pattern;
		public static final int manual_pattern = R.id.manual_pattern;
		public static final int button_ok = R.id.button_ok;
		public static final int button_cancel = R.id.button_cancel;
		public static final int button_reset = R.id.button_reset;
		public static final int button_preview = R.id.button_preview;
		public static final int button_manual_auto = R.id.button_manual_auto;
	}

	public static final class LayoutRes {
		public static final int dialog_list = R.layout.dialog_list;
		public static final int dialog_list_item = R.layout.dialog_list_item;
		public static final int dialog_grid = R.layout.dialog_grid;
		public static final int dialog_grid_item = R.layout.dialog_grid_item;
		public static final int activity_vibration_pattern = R.layout.activity_vibration_pattern;
		public static final int activity_adapter_binding = R.layout.activity_adapter_binding;
		public static final int activity_select_images = R.layout.activity_select_images;
		public static final int control_bottom_sheet_option_with_binding = R.layout.control_bottom_sheet_option_with_binding;
		public static final int control_selected_image = R.layout.control_selected_image;
		public static final int dialog_ad_consent = R.layout.dialog_ad_consent;
	}

	/**
	 * StyleRes and Styles below hold the same R.style.AutoDialogTheme id, so either name gives the
	 * same theme.
	 */
	public static final class StyleRes {
		public static final int AutoDialogTheme = R.style.AutoDialogTheme;
	}

	public static final class Styles {
		public static final int AutoDialogTheme = R.style.AutoDialogTheme;
	}

	/**
	 * Menu id for inflating with a MenuInflater; it is the only R.menu entry this class exposes.
	 */
	public static final class ResourceMenus {
		public static final int menu_log = R.menu.menu_log;
	}
}
