#!/usr/bin/env python3
"""Stand-in for the AI chat service of the AI assistant (net.norvoto.ws.aichat.logic.ChatGPTLogic).

No language model: a plain server that answers from the question it receives. ChatGPTLogic POSTs
{"model": ..., "messages": [{"role": ..., "content": ...}, ...]} (optionally with
"Authorization: Bearer <key>") and reads choices[0].message.content; any other status than 200
is an error whose error.message the client shows. The answer is computed from the last user
message; a task message is its instruction, a blank line, then the text:
  - summarize ...: the first sentence(s) of the text;
  - explain ...:   the text restated in one line, with its word and sentence count;
  - solve ...:     the value of the first arithmetic expression in the text (+ - * / % ** and
                   brackets), or a note that there is none;
  - give a short title ... (the module's automatic chat title): the first words of the first
                   question of the conversation;
  - anything else: an echo of the question with its word count.
With --key the server demands that bearer key and answers 401 otherwise; a request without a user
message gets 400.

Start:  python3 stubs/aichat_server.py --port 18090 [--key SECRET]
and start the program with -Daichat.url=http://127.0.0.1:18090/v1/chat/completions
[-Daichat.key=SECRET] [-Daichat.model=NAME].
"""

import argparse
import ast
import http.server
import json
import operator
import re
import sys

OPS = {ast.Add: operator.add, ast.Sub: operator.sub, ast.Mult: operator.mul, ast.Div: operator.truediv,
       ast.Mod: operator.mod, ast.Pow: operator.pow, ast.USub: operator.neg, ast.UAdd: operator.pos}
EXPRESSION = re.compile(r"[-+(]*\s*\d[\d\s.,()+\-*/%]*[+\-*/%][\d\s.,()+\-*/%]*\d\)*")


def evaluate(node):
    if isinstance(node, ast.Constant) and isinstance(node.value, (int, float)):
        return node.value
    if isinstance(node, ast.BinOp) and type(node.op) in OPS:
        right = evaluate(node.right)
        if isinstance(node.op, ast.Pow) and abs(right) > 100:
            raise ValueError("exponent too large")
        return OPS[type(node.op)](evaluate(node.left), right)
    if isinstance(node, ast.UnaryOp) and type(node.op) in OPS:
        return OPS[type(node.op)](evaluate(node.operand))
    raise ValueError("not arithmetic")


def sentences(text):
    return [s for s in re.split(r"(?<=[.!?])\s+", " ".join(text.split())) if s]


def solve(text):
    for match in EXPRESSION.finditer(text):
        expression = match.group(0).strip().replace(",", ".")
        try:
            value = evaluate(ast.parse(expression, mode="eval").body)
        except (SyntaxError, ValueError, ZeroDivisionError) as e:
            return "The expression %s cannot be evaluated: %s." % (expression, e)
        if isinstance(value, float) and value.is_integer():
            value = int(value)
        elif isinstance(value, float):
            value = round(value, 6)
        return "%s = %s\nThe result is %s." % (expression, value, value)
    return "The task contains no arithmetic expression to solve: %s" % " ".join(text.split())


def answer(messages):
    users = [m.get("content", "") for m in messages if m.get("role") == "user"]
    question = users[-1]
    instruction, _, text = question.partition("\n\n")
    task = instruction.lower()
    text = text.strip() or question
    words = len(text.split())
    if "title" in task and len(users) > 1:
        first = users[0].partition("\n\n")[2] or users[0]
        title = [w.strip(".,;:!?\"'()") for w in first.split()]
        return " ".join([w for w in title if w][:5]) or "Chat"
    if "summar" in task:
        parts = sentences(text)
        return " ".join(parts[:2] if len(parts) > 4 else parts[:1])
    if "solve" in task:
        return solve(text)
    if "explain" in task:
        return "In other words: %s\n(The text has %d words in %d sentences.)" % (
            " ".join(text.split()), words, len(sentences(text)))
    return "You asked: \"%s\" (%d words)." % (" ".join(question.split()), len(question.split()))


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=18090)
    parser.add_argument("--key", default="", help="bearer key demanded of the client (default: none)")
    args = parser.parse_args()

    class Handler(http.server.BaseHTTPRequestHandler):
        def reply(self, status, body):
            data = json.dumps(body).encode("utf-8")
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def error(self, status, text, kind):
            self.reply(status, {"error": {"message": text, "type": kind}})

        def do_POST(self):
            if args.key and self.headers.get("Authorization") != "Bearer " + args.key:
                self.error(401, "Incorrect API key provided.", "invalid_request_error")
                return
            try:
                request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
                messages = request["messages"]
                if not any(m.get("role") == "user" for m in messages):
                    raise ValueError("no user message")
            except (ValueError, KeyError, TypeError, AttributeError) as e:
                self.error(400, "Invalid request: %s." % e, "invalid_request_error")
                return
            content = answer(messages)
            sys.stdout.write("POST %s: %d messages, answered %d chars\n" % (self.path, len(messages), len(content)))
            sys.stdout.flush()
            self.reply(200, {"choices": [{"index": 0, "message": {"role": "assistant", "content": content},
                                          "finish_reason": "stop"}],
                             "object": "chat.completion", "model": request.get("model", "")})

        def log_message(self, *a):
            pass

    httpd = http.server.ThreadingHTTPServer((args.host, args.port), Handler)
    print("AI chat stand-in on http://%s:%d/v1/chat/completions" % (args.host, args.port), flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
