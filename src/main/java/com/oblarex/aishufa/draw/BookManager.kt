/*
 * Sorts numeric book types into four disjoint groups; a type such as 9, 11 or 12 falls in none, so
 * every check returns false.
 */
package com.oblarex.aishufa.draw

object BookManager {

    // 判断是否是[同步练字]的书本(将[同步练字]中可能存在的书本都纳入)
    fun isShufaSyncBook(bookType: Int): Boolean {
        return bookType == 1 || bookType == 2  || bookType == 16
    }

    //判断是不是听写的书本类型
    fun isTingxieBook(bookType: Int):Boolean{
        return bookType == 5 || bookType == 6 || bookType == 7
    }
    fun isBijibenBook(bookType: Int):Boolean{
        return bookType == 4 || bookType == 8 || bookType == 10 || bookType == 13 || bookType == 14 || bookType == 15
    }
    // 练习一下
    fun isShufaOneBook(bookType: Int): Boolean {
        return bookType == 3
    }
}
