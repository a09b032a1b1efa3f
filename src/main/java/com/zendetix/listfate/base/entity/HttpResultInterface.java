package com.zendetix.listfate.base.entity;

/**
 * The element type of
 * Utility.String2List, implemented by QuestionInfo and JieMengInfo. No members are used.
 */
public interface HttpResultInterface {

}
