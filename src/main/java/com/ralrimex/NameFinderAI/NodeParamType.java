/*
 * Kinds of parameter, which decide how TreeNode splits on each.
 */
package com.ralrimex.NameFinderAI;

enum NodeParamType {
    PARAM_TYPE_CATEGORICAL,
    PARAM_TYPE_QUANTITIVE
}
