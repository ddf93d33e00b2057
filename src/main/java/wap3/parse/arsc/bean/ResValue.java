/*
 * Empty base type with no fields or methods of its own.
 */
package wap3.parse.arsc.bean;

public class ResValue {
}
