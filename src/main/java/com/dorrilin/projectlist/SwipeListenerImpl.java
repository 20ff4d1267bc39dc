/*
 * Swipe listener bound to the dialog; it keeps the dialog reference and declares no methods of its
 * own.
 */
package com.dorrilin.projectlist;

final class SwipeListenerImpl implements OnSwipeListener{
    final ProjectListDialog dialog;
    
    SwipeListenerImpl(ProjectListDialog mDialog){
    	dialog = mDialog;
    }
	
}
