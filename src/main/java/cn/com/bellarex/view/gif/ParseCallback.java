/*
 * Callback reporting whether parsing succeeded, along with an integer argument.
 */
package cn.com.bellarex.view.gif;

interface ParseCallback {
    void parseOk(boolean parsed, int i);
}
