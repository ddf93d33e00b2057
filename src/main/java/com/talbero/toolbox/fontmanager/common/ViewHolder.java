package com.talbero.toolbox.fontmanager.common;

/**
 * 空ViewHolder
 *
 *
 */
public abstract class ViewHolder {
}
