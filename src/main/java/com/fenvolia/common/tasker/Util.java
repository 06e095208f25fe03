/*
 * Static helpers for plugins that work with Tasker. They validate variable names, push global
 * variables to Tasker by broadcast, split messages into command parts, open or install Tasker, and
 * turn free text into names usable as variables. The methods are independent of each other and
 * share only the separator and pattern constants.
 */
package com.fenvolia.common.tasker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvolia.common.dialogs.AlertHelper;
import com.fenvolia.reactive.rx.util.DialogRx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    private static final String commandSeparator = "=:=";
    private static Pattern patternLocalVar = Pattern.compile("[a-z]+");
    private static Pattern patternGlobalVar = Pattern.compile("[A-Z]+");

    public static boolean validateLocalVar(Context context, String test) {
        return validateVar(context, test, patternLocalVar, "lowercase");
    }

    public static boolean validateGlobalVar(Context context, String test) {
        return validateVar(context, test, patternGlobalVar, "UPPERCASE");
    }

    private static boolean validateVar(Context context, String test, Pattern pattern, String message) {
        // matches requires the whole string to fit, so "abc" passes a local check while "ab1" or
        // "" fails and shows a toast.
        Matcher m = pattern.matcher(test);
        boolean isLocalVarValid = m.matches();
        if (!isLocalVarValid) {
            Toast.makeText(context, "Variable Name must be only " + message + " letters", Toast.LENGTH_SHORT).show();
        }
        return isLocalVarValid;
    }

    /**
     * Builds one TaskerIntent with one action per entry, prefixing each key with "%". Null values
     * become empty strings and null or empty keys are skipped. The broadcast is sent only when at
     * least one variable was added and a receiver exists.
     */
    public static void updateGlobalVars(Context context, HashMap<String, String> variables) {
        TaskerIntent taskerIntent = new TaskerIntent("SET_GLOBAL_VARS");
        boolean hasVars = false;
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) value = "";
            if (key == null || key.equals("")) continue;
            hasVars = true;
            taskerIntent.addAction(547)
                    .addArg("%" + key)
                    .addArg(value)
                    .addArg(false)
                    .addArg(false)
                    .setTaskPriority(TaskerIntent.getMaxPriority());
        }
        if (hasVars && taskerIntent.receiverExists(context))
            context.sendBroadcast(taskerIntent);
    }


    /**
     * Example: "a b=:=cmd" gives params "a" and "b" and the command "cmd". "x=:=c1=:=c2" gives
     * param "x" and the commands "c1" and "c2". A message without the separator only has its
     * message set, and null returns null.
     */
    public static MessageAndCommand getMessageAndCommand(String message) {
        if (message != null) {
            MessageAndCommand messageAndCommand = new MessageAndCommand();
            messageAndCommand.setMessage(message);
            if (message.contains(commandSeparator)) {
                String[] split = message.split(commandSeparator);
                String[] params = split.length > 0 ? split[0].split(" ") : new String[0];
                for (String param : params) {
                    messageAndCommand.addCommandParam(param);
                }

                // A trailing separator, as in "x=:=", leaves no command, because split drops
                // trailing empty strings.
                if (split.length == 2) {
                    messageAndCommand.setCommand(split[1]);
                } else if (split.length > 2) {
                    for (int i = 1; i < split.length; i++) {
                        messageAndCommand.addCommand(split[i]);
                    }
                }
            }
            return messageAndCommand;
        }
        return null;
    }

    public static void setLastPluginMessage(Context context, String message, Class<?> classOfPlugin) {
        TaskerConditionIDsDB.getHelper(context).setLastMessagesForAll(message, classOfPlugin);
    }

    public static Intent getOpenTaskerIntent(boolean forMarket) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // openTasker tries the store package first and this other package second.
            String taskerPackage = forMarket ? "net.dinglisch.android.taskerm" : "net.dinglisch.android.tasker";
            intent.setClassName(taskerPackage, (taskerPackage + ".Tasker"));
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The fallback chain is: the store build, then the other build, then a dialog offering
     * installation. If no app can handle the install intent, a second dialog reports that.
     */
    public static void openTasker(final Context context) {
        try {
            context.startActivity(getOpenTaskerIntent(true));
        } catch (android.content.ActivityNotFoundException | IllegalArgumentException anfe) {
            try {
                context.startActivity(getOpenTaskerIntent(false));
            } catch (android.content.ActivityNotFoundException | IllegalArgumentException anfe2) {
                AlertHelper.showAlert(context, "Error", "Tasker doesn't seem to be installed. Get it now?", () -> {
                    try {
                        context.startActivity(TaskerIntent.getTaskerInstallIntent(true));
                    } catch (android.content.ActivityNotFoundException anfe3) {
                        DialogRx.askQuestion(context, "Can't Install", "You don't seem to have Google Play installed.")
                                .subscribe(DialogRx.biErrorHandler());
                    }
                });
            }
        }
    }

    public static ArrayList<String> getVariableCompatibleNames(String name) {
        ArrayList<String> result = new ArrayList<>();
        // Each part returned by splitNames is converted in the same order.
        for (String string : com.fenvolia.common.Util.splitNames(name)) {
            result.add(getVariableCompatibleName(string));
        }
        return result;
    }
    /**
     * Uses the same conversion as getVariableCompatibleNames and wraps each result so that its
     * name and both labels are the converted name.
     */
    public static void addVariableCompatibleNames(String name, ArrayList<TaskerVariableClass> addTo) {
        ArrayList<String> result = new ArrayList<>();
        for (String string : com.fenvolia.common.Util.splitNames(name)) {
            result.add(getVariableCompatibleName(string));
        }
        for (String varStr : result) {
            addTo.add(new TaskerVariableClass(varStr));
        }
    }
    public static void addVariableCompatibleName(String name, ArrayList<TaskerVariableClass> addTo) {
        // The name is added as it is, without conversion; a null or empty name is skipped.
        if (com.fenvolia.common.Util.isNotEmpty(name)) {
            addTo.add(new TaskerVariableClass(name));
        }
    }
    /**
     * Example: " My-Var.x[2] " becomes "My-Var_x[2]", then "MyVar_x[2]", then "MyVar_x", then
     * "myvar_x". "[]" is removed before the indexed brackets, and names shorter than 3 characters
     * are padded with "a" up to length 3.
     */
    public static String getVariableCompatibleName(String name) {
        if (name == null) return null;
        name = name.trim().replace(" ", "")
                .replace("%", "")
                .replace(".", "_")
                .replace("[]", "")
                .replace("-", "")
                .replace("'", "_")
                .replaceAll("\\[[0-9]+\\]", "")
                .toLowerCase();
        if (name.length() < 3)
            name = com.fenvolia.common.Util.padToLength(name, "a", 3, false);

        return name;
    }
}
