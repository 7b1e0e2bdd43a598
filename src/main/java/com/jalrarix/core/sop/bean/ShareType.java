package com.jalrarix.core.sop.bean;

public enum ShareType {
	TXT
}
