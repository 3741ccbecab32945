/*
 * Empty class with no members, holding no tests or state.
 */
package com.telraren.eitvcloudapi.network.requests.posts;

public class AnswerQuizTest {}
