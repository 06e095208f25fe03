/*
 * Carries one command string for SendCommandAction to broadcast to the hub.
 */
package com.fenvolia.autoapps;

public class CommandArgs extends AutoAppsArgs {
    public String command;

    public CommandArgs(String command) {
        this.command = command;
    }
}
