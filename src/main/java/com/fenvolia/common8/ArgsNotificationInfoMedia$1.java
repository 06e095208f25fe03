/*
 * Stateless singleton used as the default sendCommand. Each invoke passes the command to
 * Command.sendCommandToAutoApps, using the CommonApplication instance as the Context, and returns
 * Unit.
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.tasker.Command;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default sendCommand: forwards the command to the AutoApps
final class ArgsNotificationInfoMedia$1 extends Lambda<Unit> implements Function1<String, Unit> {
    /**
     * One instance is shared by every ArgsNotificationInfoMedia whose mask defaults the callback.
     */
    public static final ArgsNotificationInfoMedia$1 INSTANCE = new ArgsNotificationInfoMedia$1();

    ArgsNotificationInfoMedia$1() {
        super(1);
    }

    @Override
    public Unit invoke(String command) {
        sendToAutoApps(command);
        return Unit.INSTANCE;
    }

    public final void sendToAutoApps(String command) {
        Command.sendCommandToAutoApps((Context) CommonApplication.getInstance(), command);
    }
}
