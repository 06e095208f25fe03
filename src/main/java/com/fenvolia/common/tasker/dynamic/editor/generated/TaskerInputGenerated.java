/*
 * Description of an input made at run time (a TaskerDynamicGeneratedInput) rather than declared
 * by a TaskerInput annotation: it carries a title and optionally "value:label" options, and
 * answers every other TaskerInput attribute with its unset value.
 */
package com.fenvolia.common.tasker.dynamic.editor.generated;

import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.annotation.Annotation;

public class TaskerInputGenerated implements TaskerInput {
    private static final int UNSET_ID = 141412421;
    private static final String UNSET = "!)!$)=!\"/$)=/)!=";

    private String title;
    private String[] options = new String[]{UNSET};

    public TaskerInputGenerated(String title) {
        this.title = title;
    }

    /**
     * The title shown for the input.
     */
    public String getTitle() {
        return title;
    }

    public TaskerInputGenerated setOptions(String[] options) {
        this.options = options;
        return this;
    }

    @Override
    public String[] Options() {
        return options;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return TaskerInput.class;
    }

    @Override
    public int Name() {
        return UNSET_ID;
    }

    @Override
    public int DefaultValue() {
        return UNSET_ID;
    }

    @Override
    public int Order() {
        return 0;
    }

    @Override
    public boolean IsCategory() {
        return false;
    }

    @Override
    public boolean IsScreen() {
        return false;
    }

    @Override
    public boolean IsSeparator() {
        return false;
    }

    @Override
    public String OptionsDynamic() {
        return UNSET;
    }

    @Override
    public String OptionsBlurb() {
        return UNSET;
    }

    @Override
    public boolean IsOptionsMultiple() {
        return false;
    }

    @Override
    public String ObjectKey() {
        return UNSET;
    }

    @Override
    public boolean IsFile() {
        return false;
    }

    @Override
    public String FileType() {
        return "*/*";
    }

    @Override
    public boolean IsFileMultiple() {
        return false;
    }

    @Override
    public boolean IsFileIpack() {
        return false;
    }

    @Override
    public boolean IsFileURL() {
        return false;
    }

    @Override
    public boolean IsFileLocal() {
        return true;
    }

    @Override
    public boolean IsColor() {
        return false;
    }

    @Override
    public boolean HasColorTransparency() {
        return false;
    }

    @Override
    public boolean IsSound() {
        return false;
    }

    @Override
    public boolean IsVibration() {
        return false;
    }

    @Override
    public boolean IsAppPackage() {
        return false;
    }

    @Override
    public boolean IsAppName() {
        return false;
    }
}
