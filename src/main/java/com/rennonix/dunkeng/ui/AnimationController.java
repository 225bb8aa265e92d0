/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.rennonix.dunkeng.ui;

public class AnimationController {
}
