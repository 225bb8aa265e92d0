// Stand-in for the Umeng social SDK: service request type.
package com.umeng.socialize.controller;

public enum RequestType { SOCIAL }
