package com.zennedor.fhouse.bean

/**
 * The answer of the SMS code request; nothing of it is read.
 */
class OtherBean
