/*
 * Dialog click listener base that carries one or two objects into subclasses; the one-argument
 * constructor leaves obj2 null.
 */
package com.p.lib.listener;

import android.content.DialogInterface;

public abstract class ObjectDialogOnClickListener implements DialogInterface.OnClickListener{
	public Object obj1;
	public Object obj2;
	
	public ObjectDialogOnClickListener(Object obj1,Object obj2){
		this.obj1 = obj1;
		this.obj2 = obj2;
	}
	
	public ObjectDialogOnClickListener(Object obj1){
		this.obj1 = obj1;
	}
}
