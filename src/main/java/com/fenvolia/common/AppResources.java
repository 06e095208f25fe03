/*
 * Resource ids of the shared library, grouped by kind. Each field is the matching
 * com.fenvolia.common.R id, so every resource lives once in src/main/res.
 */
package com.fenvolia.common;

public final class AppResources {
	public static final class string {
		public static final int config_tasker_plugin_instance_id = R.string.config_tasker_plugin_instance_id;
		public static final int config_tasker_plugin_type_id = R.string.config_tasker_plugin_type_id;
	}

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
	}

	public static final class ConfigStrings {
		public static final int config_unchangedenabledisable_values = R.array.config_unchangedenabledisable_values;
		public static final int config_unchangedenabledisable_entries = R.array.config_unchangedenabledisable_entries;
	}
}
