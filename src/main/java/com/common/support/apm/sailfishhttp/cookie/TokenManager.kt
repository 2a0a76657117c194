/*
 * Holds no state; each SailfishEngine creates one as tokenManager.
 */
package com.common.support.apm.sailfishhttp.cookie

class TokenManager
