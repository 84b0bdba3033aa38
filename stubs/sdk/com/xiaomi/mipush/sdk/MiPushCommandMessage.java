// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk). No push service exists here: it does no real work
// beyond letting the app's code compile and run.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Plain holder of a command result (register, set-alias, ...); a test fills it and hands it to the receiver. */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments = new ArrayList<String>();
    private long resultCode;
    private String reason;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage [command=" + command + ", commandArguments=" + commandArguments
                + ", resultCode=" + resultCode + ", reason=" + reason + "]";
    }
}
