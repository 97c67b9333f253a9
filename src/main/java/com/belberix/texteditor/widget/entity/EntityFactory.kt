/*
 * Declares EntityFactory as a singleton object that has no members.
 */
package com.belberix.texteditor.widget.entity

object EntityFactory {

}
