// Stand-in for the Facebook SDK's GraphResponse: the answer of a GraphRequest, handed to its
// callback with the answered object.
package com.facebook;

public class GraphResponse {
}
