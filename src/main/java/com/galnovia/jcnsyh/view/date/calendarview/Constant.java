/*
 * Declares no members, so it holds no values or behaviour.
 */
package com.galnovia.jcnsyh.view.date.calendarview;

public class Constant {
}
