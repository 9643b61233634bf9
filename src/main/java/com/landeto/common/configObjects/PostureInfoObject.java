package com.landeto.common.configObjects;

import posture.PostureProfileData;

import java.util.List;

import w3.c_2;

/**
 * The list stays null until assigned, and nothing here replaces it with an empty list.
 */
public class PostureInfoObject
{
  @c_2("devicePosture")
  public List<PostureProfileData> devicePosture;
}
