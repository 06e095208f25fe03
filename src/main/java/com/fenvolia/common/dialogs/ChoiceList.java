/*
 * List of ChoiceItem whose order sets the order of the dialog's rows.
 */
package com.fenvolia.common.dialogs;

import java.util.ArrayList;

public class ChoiceList extends ArrayList<ChoiceItem> {
}
