package ai.rrr.rwp.base

/**
 * 标记 [MainActivity]
 */
interface MainActivity
