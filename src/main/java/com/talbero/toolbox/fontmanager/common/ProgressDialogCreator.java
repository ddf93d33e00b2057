/*
 * Empty class with no fields or methods.
 */
package com.talbero.toolbox.fontmanager.common;

public class ProgressDialogCreator {
}
