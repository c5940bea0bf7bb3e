package edu.taltetro.chase.sprint

enum class RequestType { GET, PUT, POST, DELETE }

/**
 * One request that Sprint sent; url holds the URL parameters too.
 */
class Request(val requestType: RequestType, val url: String)
