package util

import api.AuthResponse

class AuthInfoEvent(val authResponse: AuthResponse)
