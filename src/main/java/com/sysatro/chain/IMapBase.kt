package com.sysatro.chain

/**
 * Lets a mapping chain hand its scheduling setup to the chain that replaces it.
 */
interface IMapBase {

    fun copyTo(c: Chain<*, *>)

}
