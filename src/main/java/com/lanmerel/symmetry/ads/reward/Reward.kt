/*
 * Declares a reward as a Runnable, so every reward runs through run().
 */
package com.lanmerel.symmetry.ads.reward

interface Reward : Runnable
