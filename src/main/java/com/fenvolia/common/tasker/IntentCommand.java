/*
 * Tasker event condition that fires when a received command's message matches a user-configured
 * filter. The filter text, its exact, case-insensitive and regex flags, the optional variable
 * names and the array flag are stored as Tasker values under the keys registered in addKeysToList.
 * isConditionSatisfied and fillLocalVarsAndValues both read the last received Command and pass the
 * same filter settings to Util, so the match test and the exported match variables agree. Both
 * isEvent and isTaskerEvent return true, so IntentServiceQuery answers 17 without evaluating when
 * Tasker's query carries message id -1.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;
import java.util.HashMap;

public class IntentCommand extends IntentTaskerConditionPlugin {


    public IntentCommand(Context context) {
        super(context);
    }

    public IntentCommand(Context context, Intent intent)
    {
        super(context, intent);
    }



    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }


    @Override
    public boolean isConditionSatisfied() {
        Command command = getUpdateFromLastReceivedUpdate();
        String message = null;
        boolean commandMatched=false;
        // A missing command or a null message leaves commandMatched false, so the condition fails
        // instead of throwing.
        if(command!=null && command.getMessage()!=null) {
            message = command.getMessage();
            String writtenCommand = getCommand();
            // Each flag getter falls back to false when the value was never stored, so an
            // unconfigured filter calls matchesFilter with all three options off;
            // fillLocalVarsAndValues passes the same arguments to Util.fillMatchVars, keeping the
            // exported variables in line with this decision.
            commandMatched = Util.matchesFilter(context, message, writtenCommand, "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex());
        }
        // Logged on every check, matched or not; with no command, String.format prints the message
        // as null, for example 'null' matches 'hello': false.
        ActivityLogTabs.logConditional(context, String.format("'%s' matches '%s': %s", message, getCommand(), commandMatched), true, R.string.config_system_logs, "Command Match");
        return commandMatched;
    }


    @Override
    protected Class<?> getConfigActivity() {
        return ActivityConfigCommand.class;
    }


    @Override
    protected void appendToStringBlurb(StringBuilder blurb) {
        // Base entries are written first so the filter settings follow them in the description.
        super.appendToStringBlurb(blurb);
        appendIfNotNull(blurb, "Command Filter", getCommand());
        appendIfNotNull(blurb, context.getString(R.string.filter_CaseInsensitive), getCommandCaseInsensitive());
        appendIfNotNull(blurb, context.getString(R.string.filter_Exact), getCommandExact());
        appendIfNotNull(blurb, context.getString(R.string.filter_regex), getCommandRegex());
        appendIfNotNull(blurb, getString(R.string.variablenames), getVariableNames());
        appendIfNotNull(blurb, getString(R.string.variablearray), getVariableArray());
    }


    @Override
    protected void addKeysToList() {
        // Registers every key that the getters and setters below read and write: string keys for
        // the filter text and variable names, and boolean keys for the three match options and the
        // array flag.
        super.addKeysToList();
        addStringKey(R.string.config_Command);
        addBooleanKey(R.string.config_CommandCaseInsensitive);
        addBooleanKey(R.string.config_CommandExact);
        addBooleanKey(R.string.config_CommandRegex);
        addStringKey(R.string.config_VariableNames);
        addBooleanKey(R.string.config_VariableArray);
    }

    public Boolean getVariableArray() {
        return getTaskerValue(R.string.config_VariableArray, false);
    }

    public void setVariableArray(Boolean variableArray) {
        setTaskerValue(R.string.config_VariableArray, variableArray);
    }

    public String getVariableNames() {
        return getTaskerValue(R.string.config_VariableNames);
    }

    public void setVariableNames(String variableNames) {
        setTaskerValue(R.string.config_VariableNames, variableNames);
    }

    public String getCommand() {
        return this.getTaskerValue(R.string.config_Command);
    }

    public void setCommand(String command) {
        this.setTaskerValue(R.string.config_Command, command);
    }

    @Override
    protected Object getUpdateSpecific() {
        return LastReceivedCommand.getLastReceivedCommand(this);
    }

    @Override
    public Command getUpdateFromLastReceivedUpdate() {
        // Narrows the base result to Command; an update of any other type would throw
        // ClassCastException here, and callers in this class already guard against null.
        return (Command) super.getUpdateFromLastReceivedUpdate();
    }

    public Boolean getCommandCaseInsensitive() {
        return getTaskerValue(R.string.config_CommandCaseInsensitive, false);
    }

    public void setCommandCaseInsensitive(Boolean commandCaseInsensitive) {
        setTaskerValue(R.string.config_CommandCaseInsensitive, commandCaseInsensitive);
    }

    public Boolean getCommandExact() {
        return getTaskerValue(R.string.config_CommandExact, false);
    }

    public void setCommandExact(Boolean commandExact) {
        setTaskerValue(R.string.config_CommandExact, commandExact);
    }

    public Boolean getCommandRegex() {
        return getTaskerValue(R.string.config_CommandRegex, false);
    }

    public void setCommandRegex(Boolean commandRegex) {
        setTaskerValue(R.string.config_CommandRegex, commandRegex);
    }


    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> result) {
        // Base variables are filled first, and the command's entries are then added into the same
        // map.
        super.fillLocalVarsAndValues(result);
        Command command = getUpdateFromLastReceivedUpdate();
        if(command!=null && command.getMessage()!=null) {
            String message = command.getMessage();
            // Match variables come from the full message, using the same filter and flags as
            // isConditionSatisfied.
            Util.fillMatchVars(context, message, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex(), result);
            if(getVariableNames()!=null){
                // Named variables are split from getMessageAndCommand().getCommand(), not from the
                // whole message, and only when variable names are configured; the names themselves
                // come from getVariableNameList, which passes the stored string to
                // Util.stringToList.
                IntentTaskerActionPlugin.setVarsAndValuesFromNamesAndValues(result, getVariableNameList(), command.getMessageAndCommand().getCommand(), getVariableArray());
            }
        }
    }

    public ArrayList<String> getVariableNameList() {
        return Util.stringToList(getVariableNames());
    }


    @Override
    protected boolean isEvent() {
        return true;
    }

    @Override
    protected boolean isTaskerEvent() {
        // IntentServiceQuery checks this flag together with a message id of -1 to answer 17
        // without calling isConditionSatisfied.
        return true;
    }
}
