/*
 * Subclass fixing ArrayList<PostureProfileObject>; PostureCheckReceiver reads its Type through
 * d().
 */
package com.landeto.receivers;

import com.landeto.modelobjects.PostureProfileObject;

import java.util.ArrayList;

import m3.a_2;

class PostureProfileListType extends a_2<ArrayList<PostureProfileObject>> {
}
