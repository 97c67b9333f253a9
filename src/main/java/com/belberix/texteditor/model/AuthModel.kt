/*
 * AuthModel is an empty class with no state or behavior.
 */
package com.belberix.texteditor.model

class AuthModel
