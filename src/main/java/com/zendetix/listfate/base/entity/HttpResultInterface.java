package com.zendetix.listfate.base.entity;

/**
 * Rebuilt from its callers (not in the first commit): the element type of
 * Utility.String2List, implemented by QuestionInfo and JieMengInfo. No members are used.
 */
public interface HttpResultInterface {

}
